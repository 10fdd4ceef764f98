#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aar (their classes onto the class path),
# makes R for the app and the libraries with Debian's aapt, and writes the config by which
# Robolectric finds the app's manifest, resources and assets, and the stub server's TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    unzip -qqo "$aar" -d "$dir"
    # androidx.test's AARs come with Robolectric, the rest are the app's
    case $name in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    # unzip says 11 for a jar with nothing but META-INF (support-v4 is such a jar)
    unzip -qqo "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages "$extra"}
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(realpath $t)/resources.ap_
android_custom_package=com.eldero.health
PROPS
# the stub server's key for its https tunnel; the tests trust it (pom.xml)
mkdir -p $t/classes/stubserver
[ -f $t/classes/stubserver/stub.p12 ] || keytool -genkeypair -keystore $t/classes/stubserver/stub.p12 \
    -storepass stubserver -alias stub -keyalg RSA -validity 3650 -dname CN=health-api.example \
    -ext san=dns:health-api.example
