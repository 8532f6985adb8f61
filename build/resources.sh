#!/bin/bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path and makes
# R.java and the resource package with Debian's aapt; writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar/unpacked $T/aar/assets $T/generated-sources/r \
    $T/generated-test-resources/com/android/tools

RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/aar/assets/
    fi
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$T/aar/main/$name.aar" ] && continue
    dir=$T/aar/unpacked/test-$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/test-classes
    fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${RES[@]}" -A $T/aar/assets -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$EXTRA" -F $T/garteno.ap_

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/garteno.ap_
android_custom_package=garteno.es.garteno
PROPS
