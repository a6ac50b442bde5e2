#!/usr/bin/env bash
# Builds with Debian's aapt what Android's build tools would: R.java for the app and for each
# AAR, and the resource APK (resources and assets) that Robolectric loads. It also unpacks each
# AAR's classes into target/classes, or target/test-classes for the tests' AARs, so that they are
# on the class paths.
# Usage: aapt.sh TARGET_DIR, after the AARs are copied to TARGET_DIR/aar and TARGET_DIR/aar-test.
set -euo pipefail
target=$1
cd "$(dirname "$0")/../.."
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [[ $aar == "$target"/aar-test/* ]]; then
        (cd "$target/test-classes" && jar xf "$dir/classes.jar")
        continue
    fi
    (cd "$target/classes" && jar xf "$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's res comes first, so that it overrides the libraries'. aapt stores the JPEG assets
# uncompressed, as AssetManager.openFd needs.
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
