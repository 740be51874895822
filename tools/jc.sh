#!/bin/bash
# Phase-1 compile check without Maven: compiles src/main/java, stubs and the libraries' R classes with javac
# into a private temporary folder and prints the errors, optionally only those whose path matches a pattern.
# Usage: bash tools/jc.sh [egrep-pattern]      (run from the project root)
out=$(mktemp -d /tmp/jc.XXXXXX)
find src/main/java stubs /work/build-cache/library-r -name '*.java' 2>/dev/null \
  | grep -v -f tools/jc-exclude.txt > "$out/srcs"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$out/classes" \
  -cp "$(cat /work/build-cache/cp.txt)" @"$out/srcs" > "$out/log" 2>&1
if [ -n "$1" ]; then
  awk -v pat="$1" '/: error:/{show = ($0 ~ pat)} show' "$out/log"
  echo "errors matching '$1': $(grep ': error:' "$out/log" | grep -cE "$1")   (all: $(grep -c ': error:' "$out/log"))"
else
  cat "$out/log"
fi
rm -rf "$out"
