#!/usr/bin/env bash
# Run by the Maven build (generate-sources): puts the AARs' classes on the class path (target/classes),
# makes R and the resource package (target/app.ap_) with Debian's aapt, and tells Robolectric where it lies.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
done
# dagger-android-support was built against the old support library: point it at AndroidX.
python3 tools/jetify.py "$T"/classes/dagger/android/support/*.class
# So was Glide 3: its three classes that name it go on the class path ahead of its jar, pointed at AndroidX.
g=(com/bumptech/glide/Glide.class com/bumptech/glide/manager/RequestManagerRetriever.class com/bumptech/glide/manager/SupportRequestManagerFragment.class)
unzip -q -o "$HOME/.m2/repository/com/github/bumptech/glide/glide/3.7.0/glide-3.7.0.jar" "${g[@]}" -d "$T/classes"
python3 tools/jetify.py "${g[@]/#/$T/classes/}"
extra=$(IFS=:; echo "${pkgs[*]}:com.ixtaren.pilgrimsdk.debugging")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app.ap_" \
  --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.ixtaren.pilgrimdemo
EOF
