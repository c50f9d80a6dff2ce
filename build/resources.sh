#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt, keeping the ids of src/main/java/com/tg/traveldemo/R.java,
# unpacks the AAR dependencies (classes into target/classes, test ones into target/test-aar-classes; res into
# the same aapt run) and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/aapt
rm -rf "$t/aar" "$gen" "$t/res-public"
mkdir -p "$t/aar" "$gen" "$t/classes" "$t/test-aar-classes" "$t/test-classes/com/android/tools"

res_args=()
packages=()
for scope in main test; do
    dest=$t/classes
    [ "$scope" = test ] && dest=$t/test-aar-classes
    for aar in "$t/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

java build/PublicXml.java gen src/main/java/com/tg/traveldemo/R.java src/main/res "$t/res-public/values/public.xml"
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S "$t/res-public" -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" "${extra[@]}" -F "$t/resources.ap_"
java build/PublicXml.java check src/main/java/com/tg/traveldemo/R.java "$gen/com/tg/traveldemo/R.java"
rm "$gen/com/tg/traveldemo/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tg.traveldemo
PROPS
