#!/usr/bin/env bash
# Android build steps Maven has no plugin for (called by the pom in generate-sources):
#   unpack  TARGET          unzip each AAR of TARGET/aars into TARGET/aars/unpacked/<name>
#   package TARGET FWRES    put the AARs' classes into TARGET/classes, compile the resources with
#                           aapt (R classes for the app and every library) and tell Robolectric where
#                           the manifest and the resource apk are.
set -euo pipefail
step=$1 target=$2
aars=$target/aars
base=$(cd "$(dirname "$0")/.." && pwd)

case $step in
unpack)
    rm -rf "$aars/unpacked"
    for aar in "$aars"/*.aar; do
        dir=$aars/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # aapt1 rejects a format on attributes of the android namespace (constraintlayout 2.x)
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec \
                sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        fi
    done
    ;;
package)
    fwres=$3
    mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
    res_args=() packages=()
    for dir in "$aars"/unpacked/*/; do
        for jar in "$dir"classes.jar "$dir"libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
        done
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay -I "$fwres" \
        -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
        --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sh.cfw.utility
EOF
    ;;
esac
