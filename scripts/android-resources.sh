#!/usr/bin/env bash
# Links the app's resources with each support library AAR's res/ (Debian's aapt), writes R for the
# app and every library package, and unpacks each AAR's classes.jar beside the compiled classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=()
pkgs=()
for pair in aars:classes test-aars:test-classes; do
    from=${pair%%:*}
    to=${pair#*:}
    for aar in "$t/$from"/*.aar; do
        [ -e "$aar" ] || continue
        x="$t/aar-x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$t/$to"
        if [ "$from" = aars ] && [ -d "$x/res" ]; then
            res+=(-S "$x/res")
            pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
