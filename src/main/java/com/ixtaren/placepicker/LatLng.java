/*
 * Holds a coordinate with optional accuracy and altitude that can be written to a Parcel or
 * encoded with kotlinx.serialization. The Parcel form writes both doubles, then puts a 0/1
 * presence flag before each optional value, and CREATOR reads them back in the same order. The
 * Serializer encodes the four fields under the names lat, lng, acc and altitude through writeSelf.
 * It decodes into the flag-checking constructor, which rejects input that lacks lat or lng.
 */
package com.ixtaren.placepicker;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

@Serializable(with = LatLngSerializer.class)
public final class LatLng implements Parcelable {
	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public final LatLng createFromParcel(Parcel parcel) {
			// Argument order matches writeToParcel: each optional value is read only after its int
			// flag reads non-zero.
			return new LatLng(
					parcel.readDouble(),
					parcel.readDouble(),
					(parcel.readInt() == 0 ? null : parcel.readFloat()),
					(parcel.readInt() == 0 ? null : parcel.readDouble())
			);
		}

		@Override
		public final LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};

	private final double lat;
	private final double lng;
	private final Float accuracy;
	private Double altitude;

	public static final class Serializer implements GeneratedSerializer<LatLng> {
		public static final Serializer INSTANCE = new Serializer();
		public static final SerialDescriptor descriptor;

		@Override
		public SerialDescriptor getDescriptor() {
			return descriptor;
		}

		@Override
		public KSerializer<?>[] childSerializers() {
			return new KSerializer[] { DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE,
					BuiltinSerializersKt.getNullable(FloatSerializer.INSTANCE), BuiltinSerializersKt.getNullable(DoubleSerializer.INSTANCE) };
		}

		@Override
		public KSerializer<?>[] typeParametersSerializers() {
			return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
		}

		@Override
		public LatLng deserialize(Decoder decoder) {
			SerialDescriptor descriptor = getDescriptor();
			CompositeDecoder decoded = decoder.beginStructure(descriptor);
			// When the format promises all elements in order, they are read directly and all four
			// bits are marked as seen.
			boolean decodeAll = decoded.decodeSequentially();
			double lat = 0.0;
			double lng = 0.0;
			Float accuracy = null;
			Double altitude = null;
			// Bits 1, 2, 4 and 8 record that lat, lng, acc and altitude were present; the
			// constructor checks them.
			int bitMask = 0;
			if (decodeAll) {
				lat = decoded.decodeDoubleElement(descriptor, 0);
				lng = decoded.decodeDoubleElement(descriptor, 1);
				// null is passed as the previous value because nothing has been decoded before in
				// sequential mode.
				accuracy = decoded.decodeNullableSerializableElement(descriptor, 2, FloatSerializer.INSTANCE, null);
				altitude = decoded.decodeNullableSerializableElement(descriptor, 3, DoubleSerializer.INSTANCE, null);
				bitMask = 15;
			} else {
				boolean decoding = true;
				while (decoding) {
					int decodedIndex = decoded.decodeElementIndex(descriptor);
					switch (decodedIndex) {
						// -1 is the decoder's signal that no elements remain.
						case -1:
							decoding = false;
							break;
						case 0:
							lat = decoded.decodeDoubleElement(descriptor, 0);
							bitMask |= 1;
							break;
						case 1:
							lng = decoded.decodeDoubleElement(descriptor, 1);
							bitMask |= 2;
							break;
						case 2:
							accuracy = decoded.decodeNullableSerializableElement(descriptor, 2, FloatSerializer.INSTANCE, accuracy);
							bitMask |= 4;
							break;
						case 3:
							altitude = decoded.decodeNullableSerializableElement(descriptor, 3, DoubleSerializer.INSTANCE, altitude);
							bitMask |= 8;
							break;
						// An index outside 0..3 means the input holds an element that this
						// descriptor does not define.
						default:
							throw new UnknownFieldException(decodedIndex);
					}
				}
			}
			decoded.endStructure(descriptor);
			// Input with only lat and altitude gives bitMask 1 | 8 = 9, which the constructor
			// rejects because 9 & 3 = 1. Input with lat and lng alone gives 3 and leaves acc and
			// altitude null.
			return new LatLng(bitMask, lat, lng, accuracy, altitude, null);
		}

		@Override
		public void serialize(Encoder encoder, LatLng value) {
			SerialDescriptor descriptor = getDescriptor();
			CompositeEncoder encoded = encoder.beginStructure(descriptor);
			LatLng.writeSelf(value, encoded, descriptor);
			encoded.endStructure(descriptor);
		}

		private Serializer() {}

		static {
			PluginGeneratedSerialDescriptor generatedDescriptor =
					new PluginGeneratedSerialDescriptor("com.ixtaren.placepicker.LatLng", Serializer.INSTANCE, 4);
			// The boolean marks whether an element is optional: lat and lng are required, while
			// acc and altitude may be absent.
			generatedDescriptor.addElement("lat", false);
			generatedDescriptor.addElement("lng", false);
			// Accuracy is serialized under the name acc, not accuracy.
			generatedDescriptor.addElement("acc", true);
			generatedDescriptor.addElement("altitude", true);
			descriptor = generatedDescriptor;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else {
			if (other instanceof LatLng) {
				LatLng that = (LatLng) other;
				// Comparing boxed doubles uses Double.equals, so NaN equals NaN while 0.0 and -0.0
				// differ.
				if (Intrinsics.areEqual(Double.valueOf(lat), Double.valueOf(that.lat))
						&& Intrinsics.areEqual(Double.valueOf(lng), Double.valueOf(that.lng))
						&& Intrinsics.areEqual(accuracy, that.accuracy)
						&& Intrinsics.areEqual(altitude, that.altitude)) {
					return true;
				}
			}

			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the four fields with multiplier 31 and counts a null optional as 0, which stays
		// consistent with equals.
		int result = Double.hashCode(lat) * 31 + Double.hashCode(lng);
		result = result * 31 + (accuracy == null ? 0 : accuracy.hashCode());
		result = result * 31 + (altitude == null ? 0 : altitude.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "LatLng(lat=" + lat + ", lng=" + lng + ", acc=" + accuracy + ", altitude=" + altitude + ')';
	}

	public LatLng(double lat, double lng, Float accuracy, Double altitude) {
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
		this.altitude = altitude;
	}

	public final double getLat() {
		return lat;
	}

	public final double getLng() {
		return lng;
	}

	public final Float getAccuracy() {
		return accuracy;
	}

	public final Double getAltitude() {
		return altitude;
	}

	/**
	 * Returns the coordinates as "lat,lng".
	 */
	public final String formatCoordinates() {
		// Uses Double's default text form, so 40.5 and -3.25 give "40.5,-3.25".
		return lat + "," + lng;
	}

	/**
	 * Constructor used by the serializer; {@code seen} flags which fields were decoded.
	 */
	public LatLng(
			int seen,
			double lat,
			double lng,
			Float accuracy,
			Double altitude,
			SerializationConstructorMarker serializationConstructorMarker
	) {
		// 3 is the mask for lat and lng; if either bit is missing, a missing-field error naming
		// the descriptor is thrown.
		if (3 != (seen & 3)) {
			PluginExceptionsKt.throwMissingFieldException(seen, 3, Serializer.INSTANCE.getDescriptor());
		}
		this.lat = lat;
		this.lng = lng;
		// An optional field that was not seen becomes null, whatever value was passed in.
		if ((seen & 4) == 0) {
			this.accuracy = null;
		} else {
			this.accuracy = accuracy;
		}
		if ((seen & 8) == 0) {
			this.altitude = null;
		} else {
			this.altitude = altitude;
		}
	}

	/**
	 * Writes fields in descriptor index order and is called by Serializer.serialize between
	 * beginStructure and endStructure.
	 */
	public static final void writeSelf(LatLng self,
			CompositeEncoder output,
			SerialDescriptor serialDesc
	) {
		output.encodeDoubleElement(serialDesc, 0, self.lat);
		output.encodeDoubleElement(serialDesc, 1, self.lng);
		// Optional fields are written when set or when defaults are to be encoded.
		if (output.shouldEncodeElementDefault(serialDesc, 2) || self.accuracy != null) {
			output.encodeNullableSerializableElement(serialDesc, 2, FloatSerializer.INSTANCE, self.accuracy);
		}
		if (output.shouldEncodeElementDefault(serialDesc, 3) || self.altitude != null) {
			output.encodeNullableSerializableElement(serialDesc, 3, DoubleSerializer.INSTANCE, self.altitude);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(this.lat);
		out.writeDouble(this.lng);
		// A 0 flag alone stands for null, while 1 is followed by the value; createFromParcel
		// relies on this layout.
		if (this.accuracy == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			out.writeFloat(this.accuracy);
		}

		if (this.altitude == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			out.writeDouble(this.altitude);
		}
	}
}
