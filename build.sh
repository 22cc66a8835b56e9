#!/usr/bin/env bash
# Called by the pom. Maven puts no AAR on a class path, so:
#   build.sh main: unpack the main AARs' classes into target/classes, then run aapt over
#                  src/main/res and every AAR's res, writing R (gen dir) and the compiled resources;
#   build.sh test: unpack the test-only AARs' classes into target/test-classes.
set -euo pipefail
t=target
if [ "$1" = test ]; then
  for aar in $t/aars/test/*.aar; do
    [ -e "$t/aars/main/$(basename "$aar")" ] && continue
    d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/test-classes; done
  done
  exit 0
fi
mkdir -p $t/classes $t/generated-sources/r $t/res
args=() pkgs=com.yy.base
for aar in $t/aars/main/*.aar; do
  d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
  [ -d "$d/res" ] || continue
  # aapt1 knows neither <id name=".."/> nor android:lStar (framework-res.apk is API 29)
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"[^>]*\/>/<item name="\1" type="id"\/>/g; s/android:lStar/lStar/g' {} +
  args+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/res/resources.apk
