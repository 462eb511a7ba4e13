#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths and makes
# R.java and the resource apk with aapt from src/main/res and the AARs' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar-res $t/generated-sources/r
res_args=() packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  case "$name" in
    androidx.test*|*espresso*) dest=$t/test-classes ;;
    *) dest=$t/classes ;;
  esac
  tmp=$t/aar-res/$name
  rm -rf "$tmp" && mkdir -p "$tmp" && unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ] && [ "$dest" = $t/classes ]; then
    res_args+=(-S "$tmp/res")
    packages+=("$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jalvelix.infinity.free
PROPS
# The tests' icon pack: a package whose resources the tests hand to Robolectric's PackageManager.
if [ -d src/test/iconpack ]; then
  aapt package -f -M src/test/iconpack/AndroidManifest.xml -S src/test/iconpack/res \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/test-classes/iconpack.apk
fi
