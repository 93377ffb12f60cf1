#!/usr/bin/env python3
"""Write a ViewBinding class for every layout of src/main/res/layout (what AGP's viewBinding does).
usage: gen-bindings.py BASEDIR OUT_DIR
 - the binding of layout foo_bar is <pkg>.databinding.FooBarBinding, in every package whose files import it
   (default pdb.app.databinding); it reads ids and the layout from that package's module R (<pkg>.R)
 - inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean), bind(View), getRoot(); one field per view
   with an android:id, typed by its class; <include android:id> gives a field of the included layout's binding;
   a <merge> root gives inflate(LayoutInflater, ViewGroup) as AGP does
 - bindings the sources already hold (src/main/java/**/databinding/*Binding.java) are not written
 - a view class that is not in this build (target/src, the class path or the framework) types its field by its nearest
   superclass that is, so the bindings compile while parts of the app are still left out"""
import os, re, sys
import xml.etree.ElementTree as ET

base, out = sys.argv[1], sys.argv[2]
SRC, TSRC, CLASSES = os.path.join(base, 'src/main/java'), os.path.join(base, 'target/src'), os.path.join(base, 'target/classes')
LAYOUTS = os.path.join(base, 'src/main/res/layout')
A = '{http://schemas.android.com/apk/res/android}'


def read(p):
    with open(p, encoding='utf-8', errors='replace') as f:
        return f.read()


def walk(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                yield os.path.join(d, f)


# who imports which binding; which bindings exist as sources; where each app class is declared
imports, existing, declared = {}, set(), {}
CLS = re.compile(r'^[ \t]*(?:(?:public|private|internal|open|abstract|final|sealed|data|inner|protected|static|annotation|enum)\s+)*'
                 r'(?:class|interface|object)\s+(\w+)', re.M)
for p in walk(SRC):
    s = read(p)
    for m in re.finditer(r'^\s*import\s+([\w.]+\.databinding)\.(\w+Binding)\b', s, re.M):
        imports.setdefault(m.group(2), set()).add(m.group(1))
    pkg = re.search(r'^\s*package\s+([\w.]+)', s, re.M)
    pkg = pkg.group(1) if pkg else ''
    if pkg.endswith('.databinding') and p.endswith('Binding.java'):
        existing.add(pkg + '.' + os.path.basename(p)[:-5])
    for m in CLS.finditer(s):
        declared.setdefault(pkg + '.' + m.group(1), p)
built = set()
if os.path.isdir(TSRC):
    for p in walk(TSRC):
        s = read(p)
        pkg = re.search(r'^\s*package\s+([\w.]+)', s, re.M)
        pkg = pkg.group(1) if pkg else ''
        built.update(pkg + '.' + m.group(1) for m in CLS.finditer(s))


def available(fqn):
    if fqn.startswith(('android.', 'java.')) or fqn in built:
        return True
    return os.path.exists(os.path.join(CLASSES, *fqn.split('.')) + '.class')


def superclass(fqn):
    """FQN of the superclass named in the app source of fqn, or None"""
    p = declared.get(fqn)
    if not p:
        return None
    s = read(p)
    name = fqn.rsplit('.', 1)[1]
    m = re.search(r'(?:class|interface)\s+' + name + r'\b[^{]*', s)
    if not m:
        return None
    hdr = m.group(0)
    if p.endswith('.java'):
        sm = re.search(r'extends\s+([\w.]+)', hdr)
    else:
        flat = hdr
        while True:  # drop the primary constructor's parameter list
            n = re.sub(r'\([^()]*\)', '', flat)
            if n == flat:
                break
            flat = n
        sm = re.search(r':\s*([\w.]+)', flat)
    if not sm:
        return None
    sup = sm.group(1)
    if '.' in sup:
        return sup
    im = re.search(r'^\s*import\s+([\w.]+\.' + sup + r')\b', s, re.M)
    if im:
        return im.group(1)
    if sup in ('View', 'ViewGroup'):
        return 'android.view.' + sup
    if sup in ('FrameLayout', 'LinearLayout', 'RelativeLayout', 'TextView', 'ImageView', 'EditText', 'ScrollView',
               'HorizontalScrollView', 'ProgressBar', 'ImageButton', 'Button', 'CheckBox', 'SeekBar'):
        return 'android.widget.' + sup
    return fqn.rsplit('.', 1)[0] + '.' + sup


def usable(fqn):
    seen = 0
    while fqn and not available(fqn) and seen < 20:
        fqn = superclass(fqn)
        seen += 1
    return fqn if fqn and available(fqn) else 'android.view.View'


VIEW_PKG = {'View': 'android.view', 'ViewGroup': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
            'TextureView': 'android.view', 'WebView': 'android.webkit'}


def tag_class(tag):
    if '.' in tag:
        return tag
    return VIEW_PKG.get(tag, 'android.widget') + '.' + tag


def camel(name):
    return re.sub(r'_([a-zA-Z0-9])', lambda m: m.group(1).upper(), name)


def binding_name(layout):
    return ''.join(w[:1].upper() + w[1:] for w in layout.split('_')) + 'Binding'


def packages_of(bname):
    own = {e.rsplit('.', 1)[0] for e in existing if e.rsplit('.', 1)[1] == bname}
    return sorted(imports.get(bname, set()) | own or {'pdb.app.databinding'})


def binding_fqn_for_layout(layout, near_pkg):
    b = binding_name(layout)
    pk = packages_of(b)
    return (near_pkg if near_pkg in pk else pk[0]) + '.' + b


def strip_id(v):
    return v.split('/', 1)[1] if v and '/' in v else None


def gen(layout, pkg):
    tree = ET.parse(os.path.join(LAYOUTS, layout + '.xml'))
    root = tree.getroot()
    bname = binding_name(layout)
    rpkg = pkg[:-len('.databinding')]
    merge = root.tag == 'merge'
    fields = []  # (name, type, id, kind)
    rootcls = 'android.view.View' if merge else usable(tag_class(root.tag))
    rid = strip_id(root.get(A + 'id'))

    def visit(el, is_root):
        for ch in ([el] if is_root else []) + list(el):
            if ch is not el:
                visit(ch, False)
        if is_root and merge:
            return
        vid = strip_id(el.get(A + 'id'))
        if not vid or el.tag in ('fragment', 'requestFocus', 'tag'):
            return
        if el.tag == 'include':
            inc = el.get('layout', '').split('/', 1)[-1]
            merged = os.path.exists(os.path.join(LAYOUTS, inc + '.xml')) and \
                ET.parse(os.path.join(LAYOUTS, inc + '.xml')).getroot().tag == 'merge'
            fields.append((camel(vid), binding_fqn_for_layout(inc, pkg), vid, 'merge-include' if merged else 'include'))
        else:
            fields.append((camel(vid), rootcls if is_root else usable(tag_class(el.tag)), vid, 'root' if is_root else 'view'))
    visit(root, True)
    seen, uniq = set(), []
    for f in fields:
        if f[0] not in seen and f[0] != 'rootView' and not (f[0] == 'root' and f[3] == 'root'):  # getRoot() is that view
            seen.add(f[0])
            uniq.append(f)
    fields = sorted(uniq, key=lambda f: f[0])
    L = [f'// generated by tools/gen-bindings.py from res/layout/{layout}.xml', f'package {pkg};', '',
         'import android.view.LayoutInflater;', 'import android.view.View;', 'import android.view.ViewGroup;',
         'import androidx.annotation.NonNull;', 'import androidx.annotation.Nullable;',
         'import androidx.viewbinding.ViewBinding;', 'import androidx.viewbinding.ViewBindings;',
         f'import {rpkg}.R;', '', f'public final class {bname} implements ViewBinding {{',
         f'  @NonNull', f'  private final {rootcls} rootView;', '']
    for n, t, _, _ in fields:
        L += ['  @NonNull', f'  public final {t} {n};', '']
    params = ', '.join([f'@NonNull {rootcls} rootView'] + [f'@NonNull {t} {n}' for n, t, _, _ in fields])
    L.append(f'  private {bname}({params}) {{')
    L.append('    this.rootView = rootView;')
    L += [f'    this.{n} = {n};' for n, _, _, _ in fields]
    L += ['  }', '', '  @Override', '  @NonNull', f'  public {rootcls} getRoot() {{', '    return rootView;', '  }', '']
    if merge:
        L += ['  @NonNull', f'  public static {bname} inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {{',
              '    if (parent == null) {', '      throw new NullPointerException("parent");', '    }',
              f'    inflater.inflate(R.layout.{layout}, parent);', '    return bind(parent);', '  }', '']
    else:
        L += ['  @NonNull', f'  public static {bname} inflate(@NonNull LayoutInflater inflater) {{',
              '    return inflate(inflater, null, false);', '  }', '',
              '  @NonNull', f'  public static {bname} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,',
              '      boolean attachToParent) {', f'    View root = inflater.inflate(R.layout.{layout}, parent, false);',
              '    if (attachToParent) {', '      parent.addView(root);', '    }', '    return bind(root);', '  }', '']
    L += ['  @NonNull', f'  public static {bname} bind(@NonNull View rootView) {{']
    args = []
    lookups = [f for f in fields if f[3] not in ('root', 'merge-include')]
    merged = [f for f in fields if f[3] == 'merge-include']
    if lookups:
        L += ['    int id;', '    missingId: {']
        for n, t, vid, kind in lookups:
            L.append(f'      id = R.id.{vid};')
            if kind == 'include':
                L += [f'      View {n} = ViewBindings.findChildViewById(rootView, id);', f'      if ({n} == null) {{', '        break missingId;', '      }',
                      f'      {t} binding_{n} = {t}.bind({n});', '']
            else:
                L += [f'      {t} {n} = ViewBindings.findChildViewById(rootView, id);', f'      if ({n} == null) {{', '        break missingId;', '      }', '']
    ind = '      ' if lookups else '    '
    for n, t, vid, kind in merged:  # an included <merge> has no view of its own: its views are the root's
        L.append(f'{ind}{t} binding_{n} = {t}.bind(rootView);')
    for n, t, vid, kind in fields:
        args.append(f'binding_{n}' if kind in ('include', 'merge-include') else (f'({t}) rootView' if kind == 'root' else n))
    L.append(f'{ind}return new {bname}(' + ', '.join([f'({rootcls}) rootView'] + args) + ');')
    if lookups:
        L += ['    }', '    String missingId = rootView.getResources().getResourceName(id);',
              '    throw new NullPointerException("Missing required view with ID: ".concat(missingId));']
    L += ['  }', '}', '']
    d = os.path.join(out, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, bname + '.java'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(L))


n = skipped = 0
for fn in sorted(os.listdir(LAYOUTS)):
    if not fn.endswith('.xml'):
        continue
    layout = fn[:-4]
    b = binding_name(layout)
    for pkg in packages_of(b):
        if pkg + '.' + b in existing:
            skipped += 1
            continue
        gen(layout, pkg)
        n += 1
print(f'gen-bindings: {n} binding classes ({skipped} kept from the sources)')
