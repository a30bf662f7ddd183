#!/bin/bash
# Build step run by the pom (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied under target/aar (the test-only ones under target/test-aar),
# puts their classes on the compile classpath (the test-only ones on the test classpath), and
# runs Debian's aapt once over the app's and every library's resources. It writes the R classes
# of the app and of each library package, and the resource apk that Robolectric loads (named in
# src/test/resources/com/android/tools/test_config.properties).
set -e
t=target
res=""
pkgs=""
for scope in aar test-aar; do
  out=$t/classes
  [ $scope = test-aar ] && out=$t/test-aar-classes
  mkdir -p $out
  for a in $t/$scope/*/*.aar; do
    [ -f "$a" ] || continue
    [ $scope = test-aar ] && [ -d "$t/aar/$(basename "$(dirname "$a")")" ] && continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
    done
    if [ $scope = aar ]; then
      [ -d "$d/res" ] && res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res --extra-packages "${pkgs#:}" \
  -J $t/generated-sources/r -F $t/resources.ap_
