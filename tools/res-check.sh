#!/bin/bash
# Phase-1 resource check without Maven: runs tools/RIds.java and aapt on src/main/res into a private temp folder.
# Usage: bash tools/res-check.sh      (run from the project root)
out=$(mktemp -d /tmp/res.XXXXXX)
java tools/RIds.java prepare src/main/java/com/gartevan/wecare/R.java src/main/res /work/build-cache/aar-res "$out/res-ids" >/dev/null || exit 1
mkdir -p "$out/r"
args=()
for d in /work/build-cache/aar-res/*/res; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -S "$out/res-ids" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.recyclerview:com.db.williamchart -J "$out/r" -F "$out/x.apk" 2>&1 | grep -v "^$"
status=${PIPESTATUS[0]}
[ $status -eq 0 ] && java tools/RIds.java check src/main/java/com/gartevan/wecare/R.java "$out/r" "$out/lib" && echo "resources OK"
rm -rf "$out"
exit $status
