#!/bin/sh
# Part of the Maven build (generate-sources): unpacks the AARs listed in target/aars.txt, puts their
# classes into target/classes, and makes com.brarefen.jnanadhara.R and the resource apk with aapt.
set -e
out=target/android
rm -rf $out
mkdir -p $out/aar $out/r target/classes
# The splash screen's refs.xml only points launch_screen at the app's own layout, which aapt v1
# would take over that layout: its other resources are used without it.
cp -r node_modules/react-native-splash-screen/android/src/main/res $out/splash-res
rm $out/splash-res/values/refs.xml
res="-S src/main/res -S $out/splash-res"
packages=org.devio.rn.splashscreen
assets=
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d target/classes -x 'META-INF/*' >/dev/null; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="x"/> in values files, and ids that a layout names before it defines them
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res="$res -S $dir/res"
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $res \
  $assets -I /usr/share/android-framework-res/framework-res.apk -J $out/r \
  --extra-packages "$packages" -F $out/resources.apk
