#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aar/{main,test}: their classes go to
# target/classes (test ones to target/test-classes), and one aapt run writes R for the app and the libraries
# and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$target/aar/x" "$gen"
mkdir -p "$target/aar/x" "$gen" "$target/classes" "$target/test-classes"
res_args=()
pkgs=()
for scope in main test; do
  [ -d "$target/aar/$scope" ] || continue
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # a test AAR that main has too is main's
    [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
    dir=$target/aar/x/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # old aapt rejects a format on a framework attribute
      find "$dir/res" -name '*.xml' -exec sed -i -E -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" -J "$gen" "${extra[@]}" -F "$target/resources.ap_"
