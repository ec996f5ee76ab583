#!/bin/bash
# Build step before javac: gathers the sources that are in the build (all of src/main/java and
# stubs/ but the files named in the left-out list, given as $1, or "none"), puts the AARs' classes
# on the class path, and makes R and the resource table with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
leftout=${1:-build/left-out.txt}
T=target
SRC=${SRC:-$T/build-src}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$SRC" && mkdir -p "$SRC" $T/classes $T/test-classes
exclude=$(mktemp)
if [ "$leftout" != none ] && [ -f "$leftout" ]; then grep -v '^\s*\(#\|$\)' "$leftout" | sed 's/\s*$//' > "$exclude" || true; fi
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  (find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | grep -vxFf "$exclude" || true) |
    while read -r f; do rel=${f#"$root"/}; mkdir -p "$SRC/$(dirname "$rel")"; cp "$f" "$SRC/$rel"; done
done
rm -f "$exclude"

# AARs: classes onto the class path (test-only ones into test-classes), res/ to aapt
res_args=() ; packages=(cn.zeffectn.view.recordbutton com.telnorio.calendarview com.cjt2325.cameralibrary cn.hzw.doodle)
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for file in $T/aar/$kind/*.aar; do
    [ -f "$file" ] || continue
    aar=${file%.aar}
    if [ ! -f "$aar/.unpacked" ]; then
      rm -rf "$aar" && unzip -qo "$file" -d "$aar"
      for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out ; done
      [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      touch "$aar/.unpacked"
    fi
    if [ $kind = main ] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      res_args+=(-S "$aar/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J "$SRC" --extra-packages "$extra" -F "$SRC/../resources.ap_"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralreno.oncon
PROPS
