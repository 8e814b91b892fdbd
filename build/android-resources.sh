#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/ and runs Debian's aapt over the app's and the
# libraries' resources: R classes for every package, target/resources.ap_ and Robolectric's config.
set -euo pipefail
framework_res=$1
t=$PWD/target
rm -rf "$t/aar" "$t/aar-classes" "$t/test-aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"
res_args=(-S src/main/res)
packages=()
for kind in aars test-aars; do
    classes=$t/aar-classes
    [ "$kind" = test-aars ] && classes=$t/test-aar-classes
    for aar in "$t/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        [ "$kind" = aars ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 takes no <id name="x"/> short form in values.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I "$framework_res" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.nortevio.original
PROPS
