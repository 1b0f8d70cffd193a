#!/bin/bash
# Puts the AARs' classes on the class path; makes their R classes and resource apk with aapt.
set -e
cd target
mkdir -p classes r x test-classes/com/android/tools
res= pkgs=
for a in aar/*.aar; do
  d=x/$(basename $a .aar)
  unzip -qqo $a -d $d
  unzip -qo $d/classes.jar -d classes
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' | xargs -r sed -i 's/<id name=/<item type="id" name=/'
    res="$res -S $d/res"
  fi
done
m=$PWD/../src/test/AndroidManifest.xml
aapt package -f --auto-add-overlay -m -M $m $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${pkgs#:} -F res.apk -J r
javac -nowarn -d classes $(find r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/res.apk $m > test-classes/com/android/tools/test_config.properties
