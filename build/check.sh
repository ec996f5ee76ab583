#!/bin/bash
# Compiles every Java file (src/main/java, stubs/, R) with javac into its own folder, whatever
# build/left-out.txt says, and writes all errors to OUT/errors.log; several may run at once.
# Needs one Maven run first (mvn -Pall compile) for the class path and the unpacked AARs.
# Usage: build/check.sh OUT
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=$(realpath -m "${1:?usage: build/check.sh OUT}")
mkdir -p "$OUT" && rm -rf "$OUT/classes" && mkdir -p "$OUT/classes"
SRC=$OUT/src bash build/prepare.sh none >"$OUT/prepare.log" 2>&1 || { cat "$OUT/prepare.log"; exit 1; }
find "$OUT/src" -name '*.java' > "$OUT/files.txt"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -d "$OUT/classes" \
  -cp "$(cat target/classpath.txt):target/classes" @"$OUT/files.txt" >"$OUT/errors.log" 2>&1
echo "javac exit $?; $(grep -c ': error:' "$OUT/errors.log") errors in $(grep -o '^[^:]*\.java:' "$OUT/errors.log" | sort -u | wc -l) files; list: $OUT/errors.log"
