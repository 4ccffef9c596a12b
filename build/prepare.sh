#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes the Android libraries usable by javac and Robolectric.
# - runs Jetifier over the AARs that still name com.android.support (androidx ones are left alone),
# - unzips every AAR's classes.jar and libs/*.jar into target/classes,
# - runs Debian's aapt once over the app's res and every AAR's res: R.java for the app and each library
#   package (target/generated-sources/r) and the resource apk Robolectric loads (target/app.ap_),
# - writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
TARGET=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $TARGET/classes $TARGET/aar-x $TARGET/generated-sources/r $TARGET/test-classes/com/android/tools
stamp=$TARGET/aar-x/.done
sig=$(cd $TARGET/aars && ls -l --time-style=+ *.aar | awk '{print $5, $NF}')
if [ ! -f $stamp ] || [ "$(cat $stamp)" != "$sig" ]; then
  rm -rf $TARGET/aar-x/* $TARGET/jetified; mkdir -p $TARGET/jetified
  for aar in $TARGET/aars/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in
      androidx.*|com.google.android.material.*) src="$aar" ;;
      *) java -cp "$TARGET/jetifier/*" build/Jetify.java "$aar" "$TARGET/jetified/$name.aar"; src="$TARGET/jetified/$name.aar" ;;
    esac
    mkdir -p "$TARGET/aar-x/$name"
    unzip -q -o "$src" -d "$TARGET/aar-x/$name"
    [ -f "$TARGET/aar-x/$name/classes.jar" ] && unzip -q -o "$TARGET/aar-x/$name/classes.jar" -d $TARGET/classes
    for j in "$TARGET/aar-x/$name"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $TARGET/classes; done
  done
  echo "$sig" > $stamp
fi
res_args=(); pkgs=()
for d in $TARGET/aar-x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $TARGET/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $TARGET/generated-sources/r -F $TARGET/app.ap_ --extra-packages "$extra"
cat > $TARGET/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$TARGET/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zensanix.supervisor
PROPS
