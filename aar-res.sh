#!/bin/bash
# Runs in initialize after maven-dependency-plugin copied the AARs into $T/aars (main) and $T/test-aars (test).
# Puts the AAR classes on the class path, runs aapt over the app's, the reader SDK stand-in's and the AARs'
# resources, compiles the R classes and writes Robolectric's test config.
set -euo pipefail
T=${T:-target}; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
pkgs=com.calnovo.sdk; res=(-S stubs/res)
unaar() {
  local d=${1%.aar}; rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}
for a in $T/aars/*.aar; do
  unaar "$a" $T/classes; d=${a%.aar}
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    if [ -d "$d/res" ]; then
      res+=(-S "$d/res")   # aapt v1 rejects <id name=".."/>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
done
for a in $T/test-aars/*.aar; do unaar "$a" $T/test-classes; done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes $(find $T/generated-sources/r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.audiencemedia.app489
P
