#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies (classes into target/classes),
# makes R and the resource package with aapt, and makes the stand-in server's certificate.
set -euo pipefail
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() extra=()
for aar in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $t/classes || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 10 does not know the short form <id name="x"/>
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# transitionseverywhere ships its own android.util.IntProperty and FloatProperty: the platform's win
rm -rf $t/classes/android/util
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
if [ ! -f $t/stub-trust.jks ]; then
  keytool -genkeypair -alias store -keyalg RSA -dname CN=play.google.com -ext SAN=dns:play.google.com,dns:quiz-server.example \
    -validity 3650 -keystore $t/stub-key.jks -storepass stubpass -keypass stubpass
  keytool -exportcert -alias store -keystore $t/stub-key.jks -storepass stubpass -file $t/stub.crt
  keytool -importcert -noprompt -alias store -file $t/stub.crt -keystore $t/stub-trust.jks -storepass stubpass
fi
