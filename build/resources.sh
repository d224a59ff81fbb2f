#!/bin/bash
# Run by Maven in generate-sources (pom.xml). Does what Maven can't do for an Android project:
# puts the unpacked AARs' classes on the class path (target/classes), makes R with Debian's aapt
# from src/main/res and every AAR's res/, writes the resource apk and the test_config that
# Robolectric loads, and builds the HR server stand-in with its self-signed certificate.
set -e
T=${1:-target}
CLASSPATH_ARG=${2:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

for aar in $(find $T/aar -name '*.aar'); do
    [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done

LIB_RES=()
PACKAGES=(br.liveo.navigationliveo)
for dir in $(find $T/aar -name AndroidManifest.xml -printf '%h\n' | sort); do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    [ -d "$dir/res" ] && LIB_RES+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${LIB_RES[@]}" "${ASSETS[@]}" \
    -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

BASE=$(pwd)
case $T in /*) ;; *) T=$BASE/$T ;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixrano.mpowerhr
PROPS

# The stand-in servers (stubs/server) and the certificate for every host name in stubs/hosts.
if [ -d stubs/server ]; then
    mkdir -p $T/server
    javac -nowarn -encoding UTF-8 -cp "$CLASSPATH_ARG" -d $T/server $(find stubs/server -name '*.java')
fi
if [ ! -f $T/stub.jks ]; then
    SAN=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext "SAN=$SAN" -keystore $T/stub.jks -storepass changeit -keypass changeit -noprompt >/dev/null
    keytool -exportcert -alias stub -keystore $T/stub.jks -storepass changeit -file $T/stub.cer >/dev/null
    keytool -importcert -alias stub -file $T/stub.cer -keystore $T/stub-trust.jks -storepass changeit -noprompt >/dev/null
fi
