#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied: main ones
# into target/classes, test ones into target/test-aar-classes (on the tests' class path). Debian's
# aapt then compiles the app's, the stubs' and the main AARs' resources into R classes and the
# resource apk, and Robolectric is told where they are in com/android/tools/test_config.properties.
set -euo pipefail
t=$PWD/target
res=(-S src/main/res -S stubs/res)
packages=com.color.picker
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
for scope in main test; do
  out=$t/classes
  [ $scope = main ] || out=$t/test-aar-classes
  for aar in "$t/aar-$scope"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
    if [ $scope = main ]; then
      [ ! -d "$d/res" ] || res+=(-S "$d/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$packages"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=ee.drarelio.colortouch
PROPS
