#!/usr/bin/env python3
"""Writes left-out.txt into README.md between the "left-out list" markers, so the README shows it."""
import collections, os
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
rows = [l.rstrip('\n').split('\t', 1) for l in open(os.path.join(base, 'left-out.txt'), encoding='utf-8')
        if l.strip() and not l.startswith('#')]
by = collections.Counter(os.path.dirname(p) for p, _ in rows)
out = [f'{len(rows)} files are out of the build now: files of the first commit, and new ones that wait on them.', '',
       '| folder | files left out |', '|---|---|']
out += [f'| {d} | {n} |' for d, n in sorted(by.items())]
out += ['', '```'] + [f'{p}\t{r}' for p, r in rows] + ['```']
readme = os.path.join(base, 'README.md')
s = open(readme, encoding='utf-8').read()
a, b = '<!-- left-out list: tools/readme-left-out.py -->', '<!-- end of left-out list -->'
s = s[:s.index(a) + len(a)] + '\n' + '\n'.join(out) + '\n' + s[s.index(b):]
open(readme, 'w', encoding='utf-8').write(s)
