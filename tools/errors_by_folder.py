#!/usr/bin/env python3
"""Groups the compiler errors of a Maven log (e.g. of `mvn compile -Dall`) by source folder.
Usage: tools/errors_by_folder.py LOG [DEPTH] [OUTDIR]
Prints the error count per folder (DEPTH path parts below src/main/java, default 4); with OUTDIR,
also writes each folder's errors to OUTDIR/<folder with _ for />.txt."""
import collections, os, re, sys

log, depth = sys.argv[1], int(sys.argv[2]) if len(sys.argv) > 2 else 4
out = sys.argv[3] if len(sys.argv) > 3 else None
by = collections.defaultdict(list)
pat = re.compile(r"^(?:\[ERROR\] |e: )(?:file://)?\S*?/src/((?:[\w$-]+/)+[\w$-]+\.(?:kt|java))[:\s]")
for line in open(log, encoding="utf-8", errors="replace"):
    m = pat.match(line)
    if m:
        by["/".join(m.group(1).split("/")[:depth])].append(line.split("/src/", 1)[1].rstrip())
for folder, errs in sorted(by.items(), key=lambda kv: -len(kv[1])):
    print(f"{len(errs):6d} {folder}")
    if out:
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, folder.replace("/", "_") + ".txt"), "w") as f:
            f.write("\n".join(errs) + "\n")
