#!/bin/sh
# Run by Maven in generate-sources: puts the AARs' classes on the classpath, merges their
# resources and assets with the app's into target/resources.ap_ and makes the R classes with aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r
cp -r src/main/assets/. $T/assets/
res=""; pkgs=""
for scope in compile test; do
  [ -d $T/aars/$scope ] || continue
  out=$T/classes; [ $scope = test ] && out=$T/test-aar-classes
  for aar in $T/aars/$scope/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $scope = test ] && continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A $T/assets \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.selvivex.tcappandroid
EOF
