#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the aars that maven-dependency-plugin copied to target/aars
# and target/aars-test, puts their classes.jar classes on the compile and test classpaths, and has
# Debian's aapt make R.java for the app and for every aar's package, and the resources package that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
alvo=target
mkdir -p "$alvo/classes" "$alvo/test-classes/com/android/tools" "$alvo/generated-sources/r" "$alvo/assets"

pacotes=()
recursos=()
for aar in "$alvo"/aars/*.aar; do
    pasta="${aar%.aar}"
    rm -rf "$pasta" && unzip -qo "$aar" -d "$pasta"
    [ -f "$pasta/classes.jar" ] && unzip -qo "$pasta/classes.jar" -d "$alvo/classes"
    [ -d "$pasta/res" ] && recursos+=(-S "$pasta/res")
    pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$pasta/AndroidManifest.xml" | head -n 1)")
done

# Aars that only the tests use (Robolectric's own) go on the test classpath alone.
for aar in "$alvo"/aars-test/*.aar; do
    [ -e "$alvo/aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$alvo/aars-test/classes.jar"
    unzip -qo "$alvo/aars-test/classes.jar" -d "$alvo/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${recursos[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pacotes[*]}")" \
    -J "$alvo/generated-sources/r" -F "$alvo/resources.ap_"

cat > "$alvo/test-classes/com/android/tools/test_config.properties" <<FIM
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$alvo/resources.ap_
android_merged_assets=$PWD/$alvo/assets
android_custom_package=com.dorvolor.listasiptvpro
FIM
