#!/usr/bin/env bash
# Build step (called by maven-antrun-plugin): unpacks the AAR dependencies that copy-dependencies left in
# target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt to make the R
# classes and target/resources.ap_ from the app's res/ and every library's res/.
set -euo pipefail
base=$1; target=$2; gen=$3
out=$target/aar-unpacked
rm -rf "$out" "$gen"; mkdir -p "$out" "$gen" "$target/classes"
res_args=(); pkgs=()
for aar in "$target"/aars/*.aar; do
    d=$out/$(basename "$aar" .aar); mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar")
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*')
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Debian's aapt reads no <id name="x"/> tag.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
