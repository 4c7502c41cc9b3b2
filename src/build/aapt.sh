#!/bin/bash
# Unpacks the .aar libraries that maven-dependency-plugin copied to target/aar, puts their classes
# into target/classes and makes R and the resource package with Debian's aapt (see README.md).
set -e
t=$PWD/target
res=() pkgs=()
mkdir -p "$t/classes" "$t/generated-sources/r"
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt reads neither <id name="x"/> in values nor android:lStar.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J "$t/generated-sources/r" -F "$t/resources.ap_"
# androidx.core's own R has ColorStateListItem_android_lStar; the dropped attr gets the value of lStar.
sed -i 's/\(.*ColorStateListItem_\)lStar\( *=.*\)/&\n\1android_lStar\2/' "$t/generated-sources/r/androidx/core/R.java"
mkdir -p "$t/classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$t/resources.ap_" > "$t/classes/com/android/tools/test_config.properties"
