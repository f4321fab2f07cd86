set -e
# Unzip the AARs copied to target/aar, put their classes on the classpath, build R.java + res.apk with aapt.
S= P=
for a in target/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.apk
printf 'android_resource_apk=%s/target/res.apk\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.game.baby_find_the_difference_puzzles\n' \
  "$PWD" "$PWD" > target/test-classes/com/android/tools/test_config.properties
