#!/usr/bin/env python3
"""Compiles (mvn -o compile) and moves each file of src/main/java that fails into left-out.txt,
with its first error as the reason, until the build compiles. A file comes back into the build by
deleting its line; run this again to see whether it (and what it pulls in) compiles.
usage: tools/leave-out-failing.py [--retry] [max rounds]
--retry first takes every "does not compile yet" line out of the list, so all such files are tried again."""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(base, 'target', 'src') + '/'
KT = re.compile(r'^\[ERROR\] (?:e: )?file://(\S+?\.kt):(\d+):(\d+) (.*)$')
JV = re.compile(r'^\[ERROR\] (\S+?\.(?:java|kt)):\[(\d+),(\d+)\] (.*)$')
args = [a for a in sys.argv[1:] if a != '--retry']
rounds = int(args[0]) if args else 50
if '--retry' in sys.argv:
    path = os.path.join(base, 'left-out.txt')
    lines = open(path, encoding='utf-8').readlines()
    with open(path, 'w', encoding='utf-8') as f:
        f.writelines(l for l in lines if '\tdoes not compile yet' not in l)
for r in range(rounds):
    p = subprocess.run([os.environ.get('MVN', 'mvn'), '-o', '-q', '-B', 'compile'], cwd=base, capture_output=True, text=True)
    if p.returncode == 0:
        print('compiles'); sys.exit(0)
    bad = {}
    lines = re.sub(r'\x1b\[[0-9;]*m', '', p.stdout).splitlines()
    for i, line in enumerate(lines):
        m = KT.match(line) or JV.match(line)
        if not m:
            continue
        path = os.path.abspath(m.group(1))
        if not path.startswith(src) or path[len(src):].startswith('_stubs/'):
            continue
        rel = path[len(src):]
        why = m.group(4).strip()
        if m.re is JV and i + 1 < len(lines) and 'symbol:' in lines[i + 1]:
            why += ' (' + lines[i + 1].split('symbol:', 1)[1].strip() + ')'
        bad.setdefault(rel, 'does not compile yet: ' + why[:200])
    if not bad:
        print(p.stdout[-6000:]); print('no file of src/main/java to leave out: mend the error above'); sys.exit(1)
    with open(os.path.join(base, 'left-out.txt'), 'a', encoding='utf-8') as f:
        for rel in sorted(bad):
            f.write(f'{rel}\t{bad[rel]}\n')
    print(f'round {r + 1}: left out {len(bad)} more files', flush=True)
sys.exit(1)
