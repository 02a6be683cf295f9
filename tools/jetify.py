#!/usr/bin/env python3
"""Points class files built against the old Android support library at AndroidX, as Gradle's Jetifier does:
rewrites the names in each class file's constant pool. Usage: jetify.py FILE.class ..."""
import struct, sys

NAMES = [(b'android/support/v4/app/', b'androidx/fragment/app/'),
         (b'android/support/v7/app/', b'androidx/appcompat/app/'),
         (b'android/support/annotation/', b'androidx/annotation/')]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, i, n = [data[:10]], 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in NAMES:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + SIZES[tag]])
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)

for name in sys.argv[1:]:
    with open(name, 'rb') as f:
        data = f.read()
    with open(name, 'wb') as f:
        f.write(jetify(data))
