#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that dependency:copy-dependencies put in
# target/aars, puts their classes on the class path (target/classes), links the app's and the
# AARs' resources with Debian's aapt into target/resources.ap_, compiles the R classes, and tells
# Robolectric where the manifest and resources are.
set -euo pipefail
T=$1
mkdir -p "$T/aar" "$T/classes" "$T/r" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    fi
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/r" -F "$T/resources.ap_"
find "$T/r" -name R.java | xargs sed -i 's/\(public static \(final \)\?int ColorStateListItem_lStar\) *= *\([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar=\3;/'
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.android.firego
PROPS
