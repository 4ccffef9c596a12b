#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes the Android libraries usable by javac and Robolectric.
# - runs Jetifier over the AARs that still name com.android.support (androidx ones are left alone),
# - unzips every AAR's classes.jar and libs/*.jar into target/classes,
# - runs Debian's aapt once over the app's res and every AAR's res: R.java for the app and each library
#   package (target/generated-sources/r) and the resource apk Robolectric loads (target/app.ap_),
# - writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
stamp=$T/aar-x/.done
sig=$(cd $T/aars && ls -l --time-style=+ *.aar | awk '{print $5, $NF}')
if [ ! -f $stamp ] || [ "$(cat $stamp)" != "$sig" ]; then
  rm -rf $T/aar-x/* $T/jetified; mkdir -p $T/jetified
  for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in
      androidx.*|com.google.android.material.*) src="$aar" ;;
      *) java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/jetified/$name.aar"; src="$T/jetified/$name.aar" ;;
    esac
    mkdir -p "$T/aar-x/$name"
    unzip -q -o "$src" -d "$T/aar-x/$name"
    [ -f "$T/aar-x/$name/classes.jar" ] && unzip -q -o "$T/aar-x/$name/classes.jar" -d $T/classes
    for j in "$T/aar-x/$name"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  done
  echo "$sig" > $stamp
fi
res_args=(); pkgs=()
for d in $T/aar-x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zensanix.supervisor
PROPS
