#!/usr/bin/env bash
# Puts the classes of the unpacked AARs where javac and surefire see them, and runs Debian's aapt
# over the app's res/ and every AAR's res/: it writes R.java (final ids) for the app's R packages and
# each AAR's package, and the resource package Robolectric loads (test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_packages="com.project.aimotech.phomemom110.d30:com.project.aimotech.basiclib:com.project.aimotech.basicres:com.project.aimotech.editor:com.project.aimotech.printer:com.zhihu.matisse"

unpack_classes() { # $1 dir of the AARs, $2 where their classes go
    mkdir -p "$2"
    for file in "$1"/*.aar; do
        aar=${file%.aar}
        [ -d "$aar" ] && continue
        unzip -qo "$file" -d "$aar"
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack_classes "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack_classes "$target/test-aars" "$target/test-aar-classes"

res_args=(-S "$base/src/main/res")
packages=$app_packages
for aar in "$target"/aars/*/; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.project.aimotech.phomemom110
PROPS
