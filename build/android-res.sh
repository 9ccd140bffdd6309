#!/usr/bin/env bash
# Unzips the AARs that Maven copied to <build dir>/aars: their classes go on the class path
# (the test AARs into target/test-classes), their res/ is linked after the app's own.
# Then aapt writes R for the manifest package, the extra app packages and each AAR
# package with resources, and the resource apk that Robolectric loads.
set -euo pipefail
framework=$1
t=$2
cd "$(dirname "$0")/.."
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r src/main/res
res=(-S src/main/res)
pkgs=smc.ng.fristvideo.app:com.yixia.camera
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
  fi
  case $n in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$out" || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$pkgs" > $t/aapt.log 2>&1 || { cat $t/aapt.log; exit 1; }
