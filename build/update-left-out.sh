#!/bin/bash
# Rewrites build/left-out.txt: compiles every Java file (as build/check.sh does), leaves out the files
# with errors, and repeats until what is left compiles; the Kotlin files stay in (KT=out leaves them out).
# Needs one Maven run first (mvn -Pall initialize generate-sources).
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=$(mktemp -d)
SRC=$OUT/src bash build/prepare.sh none >"$OUT/prepare.log" 2>&1 || { cat "$OUT/prepare.log"; exit 1; }
find "$OUT/src" -name '*.java' > "$OUT/cur.txt"
while true; do
  rm -rf "$OUT/classes" && mkdir "$OUT/classes"
  javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -d "$OUT/classes" \
    -cp "$(cat target/classpath.txt):target/classes" @"$OUT/cur.txt" > "$OUT/errors.log" 2>&1 && break
  grep -o '^[^:]*\.java:' "$OUT/errors.log" | sed 's/:$//' | sort -u > "$OUT/bad.txt"
  [ -s "$OUT/bad.txt" ] || { head "$OUT/errors.log"; exit 1; }
  echo "$(wc -l < "$OUT/cur.txt") files, $(wc -l < "$OUT/bad.txt") fail"
  grep -vxFf "$OUT/bad.txt" "$OUT/cur.txt" > "$OUT/next.txt"; mv "$OUT/next.txt" "$OUT/cur.txt"
done
sed "s#^$OUT/src/##" "$OUT/cur.txt" | sort > "$OUT/ok.txt"
{ sed -n '1,/^# Left out because/p' build/left-out.txt | grep '^#'
  for root in src/main/java stubs; do [ -d $root ] || continue
    find $root -type f \( -name '*.java' -o -name '*.kt' \) | sort | while read -r f; do
      case $f in *.kt) [ "${KT:-in}" = in ] || echo "$f";; *) grep -qxF "${f#$root/}" "$OUT/ok.txt" || echo "$f";; esac
    done; done; } > "$OUT/left-out.txt"
cp "$OUT/left-out.txt" build/left-out.txt && rm -rf "$OUT"
echo "left out: $(grep -vc '^#' build/left-out.txt)"
