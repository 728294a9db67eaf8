#!/bin/sh
# Build step for the Android parts that Maven can't handle itself (run by the pom in generate-sources).
# $1: the project's class path. Each served AAR on it is taken apart once: its classes go into target/classes,
# so that the compiler, the tests and the start see them; the support libraries' res/ go to aapt, which then
# builds R for the app and those libraries and the binary resources (target/resources.ap_) that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/aar target/generated-sources/r
res=""
for aar in $(echo "$1" | tr ':' '\n' | grep '\.aar$'); do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'res/*' -d "$dir" 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d target/classes 2>/dev/null || true
    fi
    case "$aar" in
        */com/android/support/*) [ -d "$dir/res" ] && res="$res -S $dir/res" ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I "$2" -J target/generated-sources/r -F target/resources.ap_ \
    --custom-package com.samsung.multiscreen.msf20 --extra-packages "$3"
# The project keeps its own copy of the Manifest class that aapt makes for the declared permission.
rm -f target/generated-sources/r/com/samsung/multiscreen/msf20/Manifest.java
