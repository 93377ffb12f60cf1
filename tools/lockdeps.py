#!/usr/bin/env python3
"""Gradle-like resolver for the AndroidX/AAR graph (whose POMs omit <type>aar</type>).
Walks POMs of androidx.* / com.google.android.material, picks the highest version of each
group:artifact (POM dependencyManagement = Gradle constraints), reads real packaging,
and prints explicit <dependency> entries (type aar/jar, exclusions *:* for AARs)."""
import sys, os, subprocess, re, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
WALK = lambda g: not g.startswith('org.jetbrains.kotlin') or g.startswith('org.jetbrains.kotlinx:atomicfu')
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):
    parts = re.split(r'[.-]', v)
    out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ''))
        else:
            m = re.match(r'(alpha|beta|rc)(\d*)', p)
            rank = {'alpha': 0, 'beta': 1, 'rc': 1.5}.get(m.group(1), 0) if m else 1.9
            out.append((1, rank, int(m.group(2) or 0) if m else p))
    out.append((1.95, 0, ''))
    return out

def pom_path(g, a, v): return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(gavs):
    need = [x for x in gavs if not os.path.exists(pom_path(*x)) and x not in MISSING]
    if not need: return
    arts = '\n'.join(f'{g}:{a}:{v}:pom' for g, a, v in need)
    subprocess.run("xargs -P8 -I{} mvn -B -q dependency:get -Dtransitive=false -Dartifact={} >/dev/null 2>&1", shell=True, input=arts + '\n', text=True, cwd='/tmp')
    for x in need:
        if not os.path.exists(pom_path(*x)): MISSING.add(x); print('WARN missing pom', x, file=sys.stderr)

MISSING = set()

def clean(v):
    v = (v or '').strip()
    m = re.match(r'^\[([^,\]]+)\]$', v)
    if m: return m.group(1)
    m = re.match(r'^[\[(]([^,]*),', v)
    if m: return m.group(1)
    return v

def parse(g, a, v):
    t = ET.parse(pom_path(g, a, v)).getroot()
    pk = t.findtext(NS + 'packaging') or 'jar'
    deps, cons = [], []
    for d in t.findall(f'{NS}dependencies/{NS}dependency'):
        sc = d.findtext(NS + 'scope') or 'compile'
        if sc not in ('compile', 'runtime') or (d.findtext(NS + 'optional') or '') == 'true': continue
        deps.append((d.findtext(NS + 'groupId'), d.findtext(NS + 'artifactId'), clean(d.findtext(NS + 'version'))))
    for d in t.findall(f'{NS}dependencyManagement/{NS}dependencies/{NS}dependency'):
        if (d.findtext(NS + 'scope') or '') == 'import': continue
        cons.append((d.findtext(NS + 'groupId'), d.findtext(NS + 'artifactId'), clean(d.findtext(NS + 'version'))))
    return pk, deps, cons

def resolve(roots, pins):
    best = {}      # (g,a) -> version
    def offer(g, a, v):
        if (g, a) in pins: v = pins[(g, a)]
        if not v or '$' in v: return False
        cur = best.get((g, a))
        if cur is None or vkey(v) > vkey(cur): best[(g, a)] = v; return True
        return False
    for g, a, v in roots: offer(g, a, v)
    info = {}
    changed = True
    while changed:
        changed = False
        todo = [(g, a, v) for (g, a), v in best.items() if WALK(g) and (g, a, v) not in info]
        fetch(todo)
        for g, a, v in todo:
            if (g, a, v) in MISSING: info[(g, a, v)] = ('missing', [], [])
            else: info[(g, a, v)] = parse(g, a, v)
        # recompute closure from roots with current best versions
        seen, stack = set(), [(g, a) for g, a, _ in roots]
        cons = {}
        while stack:
            ga = stack.pop()
            if ga in seen: continue
            seen.add(ga)
            if ga not in best: print("WARN unresolved version", ga, file=sys.stderr); continue
            g, a = ga; v = best[ga]
            if not WALK(g): continue
            if (g, a, v) not in info: changed = True; continue
            pk, deps, cs = info[(g, a, v)]
            for c in cs: cons[(c[0], c[1])] = c[2]
            for dg, da, dv in deps:
                if offer(dg, da, dv): changed = True
                stack.append((dg, da))
        for (cg, ca), cv in cons.items():
            if (cg, ca) in seen and offer(cg, ca, cv): changed = True
    return {ga: best[ga] for ga in seen if ga in best}, info

if __name__ == '__main__':
    # args: roots file (lines "scope g:a:v"), pins "g:a:v" lines with prefix "pin"
    roots = {'main': [], 'test': []}; pins = {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].split()
        if not line: continue
        if line[0] == 'pin': g, a, v = line[1].split(':'); pins[(g, a)] = v
        elif line[0] == 'bom':
            g, a, v = line[1].split(':'); fetch([(g, a, v)])
            for cg, ca, cv in parse(g, a, v)[2]: pins.setdefault((cg, ca), cv)
        else: g, a, v = line[1].split(':'); roots[line[0]].append((g, a, v))
    main, info = resolve(roots['main'], pins)
    allv, info2 = resolve(roots['main'] + roots['test'], pins); info.update(info2)
    out = []
    for (g, a), v in sorted(allv.items()):
        if (g, a) in main and main[(g, a)] != v: print(f'NOTE {g}:{a} main={main[(g,a)]} with-test={v}', file=sys.stderr)
        scope = '' if (g, a) in main else '<scope>test</scope>'
        if g == 'org.jetbrains.kotlin' or a.startswith('kotlinx-coroutines'): continue  # declared by hand in the pom
        if WALK(g):
            pk = info[(g, a, v)][0]
            typ = 'aar' if pk == 'aar' else 'jar'
            t = '<type>aar</type>' if typ == 'aar' else ''
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{scope}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
        else:
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{scope}</dependency>')
    print('\n'.join(out))
