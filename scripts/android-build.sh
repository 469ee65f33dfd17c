#!/usr/bin/env bash
# The Android part of the Maven build, run in generate-sources:
# - unpacks each AAR that Maven copied to target/aar and puts its classes on the class path
#   (target/classes; androidx.test's on the test class path, target/test-classes);
# - runs Debian's aapt over src/main/res and the AARs' res/, giving com.fennovel.app.R, the
#   support libraries' R classes and target/app.ap_, the resource package Robolectric loads;
# - writes test_config.properties, which tells Robolectric where the manifest and resources are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
un=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$un" "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res_args=()
packages=()
for f in "$target"/aar/*.aar; do
    name=$(basename "$f" .aar)
    dir=$un/$name
    case $name in androidx.test.*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = "$target/classes" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}"):com.fennovel.schoolCare
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --custom-package com.fennovel.app --extra-packages "$extra" \
    -F "$target/app.ap_"
# The first commit holds its own com.fennovel.app.Manifest with the same permission names.
rm -f "$gen/com/fennovel/app/Manifest.java"
{
    echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$target/app.ap_"
    [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
    echo "android_custom_package=com.fennovel.app"
} > "$target/test-classes/com/android/tools/test_config.properties"
