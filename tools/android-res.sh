#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of every AAR on the class path (target/classes)
# fills in the manifest's placeholders (target/AndroidManifest.xml) and runs Debian's aapt over the app's and the libraries' resources. It writes R.java for the
# library packages (the app's own R.java is committed) and the resources APK that Robolectric loads.
# usage: android-res.sh BASEDIR AAR_DIR CLASSES_DIR TARGET_DIR
set -euo pipefail
base=$1; aars=$2; classes=$3; target=$4
cd "$base"
mkdir -p "$classes" "$target/aar-res" "$target/generated-sources/r"
packages=()
res_args=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  work="$target/aar-res/$name"
  rm -rf "$work"; mkdir -p "$work"
  unzip -q -o "$aar" -d "$work"
  [ -f "$work/classes.jar" ] && unzip -q -o "$work/classes.jar" -d "$classes"
  for jar in "$work"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    # aapt v1 knows neither the <id name=".."/> shorthand nor the API 31 attribute android:lStar.
    find "$work/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
    res_args+=(-S "$work/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
rm -rf "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class" "$classes/META-INF/versions"
# Library classes that stubs/app replaces (they load native code this host cannot run).
rm -f "$classes"/com/wireguard/android/backend/GoBackend*.class
# Manifest placeholders, as Gradle would fill them in.
app_id=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
sed "s/\${applicationId}/$app_id/g" src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$target/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/crystal-res.apk" \
  --extra-packages "$extra"
# The app's R is committed with its ids pinned by res/values/public.xml: drop aapt's copy.
rm -f "$target/generated-sources/r/com/crystal/player/R.java"
