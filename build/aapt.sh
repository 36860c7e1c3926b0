#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the androidx AARs, puts their classes into
# target/classes, and has Debian's aapt make R for the app, the SDK and the AARs, and the resource
# table that Robolectric reads (target/resources.ap_, named in test_config.properties); makes the
# certificate of the stand-in platform server for localhost (target/stub-server.p12) and a trust
# store holding it (target/stub-trust.p12), once per target folder.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=com.teldatia.shuduiab.irab
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$pkgs"
rm -rf "$T/generated-sources/r/androidx/cardview"
if [ ! -f "$T/stub-trust.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname CN=localhost -ext SAN=dns:localhost \
    -validity 3650 -storetype PKCS12 -keystore "$T/stub-server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$T/stub-server.p12" -storepass changeit -file "$T/stub-server.crt"
  keytool -importcert -noprompt -alias server -file "$T/stub-server.crt" -storetype PKCS12 \
    -keystore "$T/stub-trust.p12" -storepass changeit
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
