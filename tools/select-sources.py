#!/usr/bin/env python3
"""Lays out target/src for the compilers: every file of src/main/java and stubs/src, less the
first commit's files that left-out.txt keeps out of the build (each with its reason).
usage: select-sources.py BASEDIR OUTDIR"""
import fnmatch, os, shutil, sys

base, out = sys.argv[1], sys.argv[2]
rules = []
for line in open(os.path.join(base, 'left-out.txt'), encoding='utf-8'):
    line = line.rstrip('\n')
    if not line.strip() or line.startswith('#'):
        continue
    rules.append(line.split('\t', 1)[0].strip())
exact = {r for r in rules if '*' not in r}
globs = [r for r in rules if '*' in r]

def left_out(rel):
    return rel in exact or any(fnmatch.fnmatchcase(rel, g) for g in globs)

if os.path.isdir(out):
    shutil.rmtree(out)
n = skipped = 0
for root, prefix in ((os.path.join(base, 'src/main/java'), ''), (os.path.join(base, 'stubs/src'), None)):
    for d, _, files in os.walk(root):
        for f in files:
            if not f.endswith(('.kt', '.java')):
                continue
            src = os.path.join(d, f)
            rel = os.path.relpath(src, root)
            if prefix is not None and left_out(rel):
                skipped += 1
                continue
            dst = os.path.join(out, rel if prefix is not None else os.path.join('_stubs', rel))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(src, dst)
            n += 1
print(f'select-sources: {n} files in the build, {skipped} left out (left-out.txt)')
