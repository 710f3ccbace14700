#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each AAR's classes on the class paths and
# links the app's resources with the AARs' resources through Debian's aapt, for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/aapt"
# The Dagger component is generated again on every build, as the classes it builds may change.
rm -f "$t"/classes/org/zenvovan/messenger/{OmegaApplication_HiltComponents,DaggerOmegaApplication_HiltComponents,Hilt_OmegaApplication}*.class
mkdir -p "$t/aar-unpacked" "$t/generated-sources/aapt" "$t/classes" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for scope in main test; do
  out="$t/classes"
  [ "$scope" = test ] && out="$t/test-classes"
  for aar in "$t/aars/$scope"/*.aar; do
    dir="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # Two things Debian's aapt can't read: <id name=".."/> and android:lStar.
      find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/aapt" -F "$t/omega.ap_"
# The first commit's own R.java stays the app's R.
rm -f "$t/generated-sources/aapt/org/zenvovan/messenger/R.java"
base="$(pwd)"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$t/omega.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=org.zenvovan.messenger
PROPS
