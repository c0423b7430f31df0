#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars (runtime) and target/test-aars (all), puts their classes where kotlinc, javac and
# surefire see them, and runs Debian's aapt over the app's and the libraries' resources: R classes
# for every package and the resource table (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$1"
rm -rf target/aar
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=()
pkgs=()
for aar in target/aars/*.aar target/test-aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  out=target/classes
  case "$aar" in target/test-aars/*) out=target/test-classes ;; esac
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = target/classes ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither aapt2's <id name=".."/> shorthand nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra" -S src/main/res "${res[@]}"
# The app's own R stays the checked-in one (res/values/public.xml gives aapt the same ids).
rm -f target/generated-sources/r/br/com/velvovex/player/R.java
