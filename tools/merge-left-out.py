#!/usr/bin/env python3
"""git merge driver for left-out.txt (see .gitattributes): a file stays left out only while both sides keep it;
a line that one side adds is kept. usage: merge-left-out.py BASE OURS THEIRS (writes OURS)"""
import sys

def read(p):
    head, rows = [], {}
    for line in open(p, encoding='utf-8'):
        if line.startswith('#') or not line.strip():
            head.append(line)
        else:
            rows.setdefault(line.split('\t', 1)[0], line)
    return head, rows

_, base = read(sys.argv[1])
head, ours = read(sys.argv[2])
_, theirs = read(sys.argv[3])
keep = [p for p in ours if p in theirs or p not in base] + [p for p in theirs if p not in ours and p not in base]
with open(sys.argv[2], 'w', encoding='utf-8') as f:
    f.writelines(head)
    # a reason that only their side changed wins
    f.writelines(theirs[p] if p in theirs and p in ours and ours[p] == base.get(p) else ours.get(p) or theirs[p] for p in keep)
