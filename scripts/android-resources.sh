#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes (for javac and the tests) and target/aar-classes.jar (for kotlinc, which
# leaves its output directory off its class path), and packages the app's resources with theirs through Debian's aapt.
# Writes R.java (final ids) for the app and each library package, the resource apk and the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/assets"

# material-dialogs 0.9.6.0 and its progress bar library still use android.support.*: Jetifier
# rewrites them to AndroidX.
for f in "$t"/aars/core-0.9.6.0.aar "$t"/aars/library-1.4.2.aar; do
  [ -f "$f" ] || continue
  java -cp "$t/jetifier/*" scripts/Jetify.java "$f" "$t/jetified.aar"
  # An AAR that was rewritten before gives no output.
  if [ -f "$t/jetified.aar" ]; then mv "$t/jetified.aar" "$f"; fi
done

res=()
packages=()
for aar in "$t"/aars/*.aar; do
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/aar-classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt is older than the one these AARs were built for: it wants @+id for a forward
    # reference and no format on a platform attribute.
    find "$dir/res" -name '*.xml' -exec sed -i -E 's/="@id\//="@+id\//g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -f "$t/aar-classes.jar"
jar cf "$t/aar-classes.jar" -C "$t/aar-classes" .
mkdir -p "$t/classes" && cp -r "$t/aar-classes/." "$t/classes/"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$t/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.garrevio.whitelabel
PROPS
