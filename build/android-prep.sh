#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after dependency:copy-dependencies put the
# AAR files into target/aar-files/{main,test}):
#  1. unzips each AAR into target/aars/<name>/ (test-only ones into target/test-aars/<name>/)
#  2. merges each AAR's classes.jar (+ libs/*.jar) into target/classes (test: target/test-classes)
#  3. runs Debian's aapt (v1) over the app's and every AAR's res/ -> target/resources.ap_
#     and R.java for the app package and every AAR package (--extra-packages), same ids.
# Usage: android-prep.sh <basedir> <builddir>
set -euo pipefail
base="$1"; out="$2"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: install aapt and android-framework-res (.ci/run)" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: install aapt and android-framework-res (.ci/run)" >&2; exit 1; }

explode() { # <aar-file-dir> <unzip-dir> <classes-dir>
  local src="$1" dst="$2" classes="$3" f n
  rm -rf "$dst"; mkdir -p "$dst" "$classes"
  shopt -s nullglob
  for f in "$src"/*.aar; do
    n=$(basename "$f" .aar)
    unzip -q -o "$f" -d "$dst/$n"
    for j in "$dst/$n/classes.jar" "$dst/$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
    done
    if [ -d "$dst/$n/res" ]; then
      # aapt v1 does not know aapt2's short form <id name="x"/>: rewrite to <item type="id" .../>.
      # framework-res.apk is API 29 and has no android:lStar (API 31), used by androidx.core >= 1.7.0
      # in <declare-styleable name="ColorStateListItem">: swap it for an app attr "android_lStar",
      # which keeps the R field name ColorStateListItem_android_lStar that core's code reads.
      find "$dst/$n/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
  done
  shopt -u nullglob
}
explode "$out/aar-files/main" "$out/aars" "$out/classes"
explode "$out/aar-files/test" "$out/test-aars" "$out/test-classes"

args=(-S "$base/src/main/res")
pkgs=()
for d in "$out/aars"/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" \
  --extra-packages "$extra"
