#!/usr/bin/env bash
# Unpacks the AARs Maven copied (classes into the build's class folders), then lets Debian's aapt
# make R for the app and every library from src/main/res and the AARs' res/ folders.
set -euo pipefail
T=$(cd "$1" && pwd)
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
res=(); pkgs=()
unpack() { # dir of aars, class folder, collect res?
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); d="$T/aar-x/$n"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    fi
    if [ "$3" = yes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$T/aar" "$T/classes" yes
for a in "$T"/aar-test/*.aar; do [ -e "$T/aar/$(basename "$a")" ] && rm -f "$a"; done
unpack "$T/aar-test" "$T/test-classes" no
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  $([ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets") -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_custom_package=com.lannonor.kandian
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
P
