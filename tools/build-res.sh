#!/usr/bin/env bash
# Called by the pom (generate-sources). Maven puts no AAR on a class path and Debian's aapt v1
# cannot read every AAR's resources, so this script:
#  1. unzips each AAR and puts its classes into target/classes (test-only AARs: target/test-classes);
#  2. copies the AARs' res/ under target/, mending what aapt v1 rejects;
#  3. runs aapt over src/main/res, stubs/res and the AARs' res into R.java files and a resources apk;
#  4. compiles those R classes and writes Robolectric's test_config.properties.
# Inputs: target/aar-main.txt and target/aar-test.txt (class paths of AAR files, from the pom).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/aar-res $T/r-src

main_aars=$(tr ':' '\n' < $T/aar-main.txt | grep . || true)
test_aars=$(tr ':' '\n' < $T/aar-test.txt | grep . | grep -vxF -f <(echo "$main_aars") || true)

unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar); dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
        done
    fi
    echo "$dir"
}

res_args=(-S src/main/res -S stubs/res)
packages=""
for aar in $main_aars; do
    dir=$(unpack "$aar" $T/classes)
    name=$(basename "$dir")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # Packages whose classes read their own R; androidx.savedstate.ktx keeps the project's own R.
    if [ -f "$dir/classes.jar" ] && [ "$pkg" != androidx.savedstate.ktx ] \
        && unzip -p "$dir/classes.jar" | grep -aF "${pkg//.//}/R\$" > /dev/null; then
        packages="$packages:$pkg"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        out=$T/aar-res/$name
        if [ ! -d "$out" ]; then
            cp -r "$dir/res" "$out"
            if [ -d "$out/navigation" ]; then
                mkdir -p "$out/xml"; mv "$out"/navigation/* "$out/xml/"; rmdir "$out/navigation"
            fi
            find "$out" -name '*.xml' -print0 | xargs -0 sed -i -E \
                -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
                -e 's# android:lStar="[^"]*"##g' \
                -e 's#<id name="([^"]*)"/>#<item name="\1" type="id"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
                -e 's#@navigation/#@xml/#g'
        fi
        res_args+=(-S "$out")
    fi
done
for aar in $test_aars; do unpack "$aar" $T/test-classes > /dev/null; done

# Ids that library resources use as @id/x before any @+id/x declares them.
ids=$T/aar-res/zz-ids/values
mkdir -p $ids
{
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res stubs/res $T/aar-res --include='*.xml' | sort -u | \
        sed -E 's#@id/(.*)#    <item name="\1" type="id"/>#'
    echo '</resources>'
} > $ids/ids.xml
res_args+=(-S $T/aar-res/zz-ids)

rm -rf $T/r-src && mkdir -p $T/r-src
aapt package -f -m --auto-add-overlay --max-res-version 29 --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I $FRAMEWORK \
    -J $T/r-src -F $T/resources.ap_ \
    --extra-packages "org.pmc.pmc2020.pmc2020WinterCycle:com.lanlazo.mccplugin:com.onegravity.contactpicker${packages}"
find $T/r-src -name R.java > $T/r-files.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-files.txt

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bratavik.pmc2022_android_winter
PROPS

# TLS for the stand-in servers of stubs/: a key for the app's fixed https hosts, and a trust
# store with its certificate for the test JVM (-Djavax.net.ssl.trustStore).
S=$T/stubs
if [ ! -f $S/truststore.p12 ]; then
    mkdir -p $S
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext SAN=dns:api.example,dns:service.donations.example,dns:service.ride-app.example,dns:my.mobiledeposit.com,dns:localhost,ip:127.0.0.1 \
        -keystore $S/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore $S/keystore.p12 -storepass changeit -file $S/standin.cer
    keytool -importcert -noprompt -alias standin -file $S/standin.cer \
        -keystore $S/truststore.p12 -storetype PKCS12 -storepass changeit
fi
