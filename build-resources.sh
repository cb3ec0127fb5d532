#!/usr/bin/env bash
# Does the Android build tools' part for Maven: puts each AAR's classes into target/classes, packages
# the app's and the AARs' resources with the assets into target/app.ap_ with aapt, and compiles the
# R classes it generates. Maven runs it after copying the AARs to target/aars.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar target/r
mkdir -p target/classes target/r target/aar
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] || continue
  # aapt 1 does not know <id name="…"/> in values files.
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_
javac -d target/classes $(find target/r -name R.java)
