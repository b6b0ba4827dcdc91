#!/usr/bin/env bash
# Puts the AAR dependencies on the class path (Maven does not) and links the app's and the
# libraries' resources with Debian's aapt2: R classes, target/resources.ap_ and Robolectric's
# test_config.properties. Run by Maven (exec-maven-plugin) in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/flat" "$t/generated-sources/r"
compile_aars=$(tr ':' '\n' < "$t/aar-compile.txt")
libs=()
packages=()
for aar in $(tr ':' '\n' < "$t/aar-test.txt"); do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    dest=$t/test-classes
    grep -qxF "$aar" <<< "$compile_aars" && dest=$t/classes
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        if [ "$dest" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
        fi
    fi
    if [ -f "$t/flat/$name.zip" ]; then
        libs+=(-R "$t/flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -f "$t/flat/app.zip"
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
rm -rf "$t/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o "$t/resources.ap_" --manifest src/main/AndroidManifest.xml -I "$framework" \
    --auto-add-overlay --no-version-vectors "${libs[@]}" -R "$t/flat/app.zip" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --java "$t/generated-sources/r"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.video.zhizuo.ruanjian
PROPS
