#!/bin/sh
# Compiles the files in sources.txt plus the given Ant patterns (relative to src/main/java and
# stubs/libs, e.g. 'com/weltatix/jike/data/**') into /tmp/check-NAME, apart from target/, and
# prints where the errors are. With TEST=Pattern set, also compiles the tests and runs those named.
# With QUICK=1, only the tests are compiled, against the main classes of an earlier run.
# Usage: [QUICK=1] [TEST=FooTest] tools/check.sh NAME PATTERN...
set -u
name=$1; shift
dir=/tmp/check-$name
mkdir -p "$dir"
cd "$(dirname "$0")/.."
{ cat sources.txt; for p in "$@"; do echo "$p"; done; } > "$dir/sources.txt"
# at most four checks compile at once (memory)
while :; do for i in 1 2 3 4; do exec 9>/tmp/check-slot-$i; flock -n 9 && break 2; done; sleep 5; done
if [ -n "${QUICK:-}" ]; then quick=-Dquick; else quick=; rm -rf "$dir/classes" "$dir/test-classes" "$dir/src"; fi
if [ -n "${TEST:-}" ]; then goal="test -Dtest=$TEST -Dsurefire.failIfNoSpecifiedTests=false"; else goal=compile; fi
MAVEN_OPTS="${MAVEN_OPTS:--Xmx3g}" mvn -B -o $goal $quick -Dsurefire.timeout=${TIMEOUT:-600} -Dbuild.dir="$dir" -Dsources.list="$dir/sources.txt" > "$dir/build.log" 2>&1
rc=$?
grep -E "^\[ERROR\] /|^e: " "$dir/build.log" | sed "s#$dir/src/##" | sort -u > "$dir/errors.txt"
echo "exit $rc; $(grep -c '' "$dir/errors.txt") error lines in $dir/errors.txt; log $dir/build.log"
grep -E "Tests run:|FAIL" "$dir/build.log" | tail -5
