#!/usr/bin/env python3
"""Run after adding a resource: python3 tools/pin-resources.py
Writes src/main/res/values/public.xml and ids.xml: pins every resource res/ defines to the id
the checked-in com/lanlevio/de/R.java gives it."""
import os, re, sys
root = sys.argv[1] if len(sys.argv) > 1 else '.'
R = open(os.path.join(root, 'src/main/java/com/lanlevio/de/R.java'), encoding='utf-8').read()
R = re.sub(r'/\*.*?\*/', '', R, flags=re.S)
ids = {}
for m in re.finditer(r'static final class (\w+)\s*\{(.*?)\n    \}', R, flags=re.S):
    t = m.group(1)
    if t == 'styleable':
        continue
    for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', m.group(2)):
        ids[(t, f.group(1))] = int(f.group(2), 16)
res = os.path.join(root, 'src/main/res')
defined = set(); idset = set()
for d in sorted(os.listdir(res)):
    base = d.split('-')[0]
    for fn in sorted(os.listdir(os.path.join(res, d))):
        p = os.path.join(res, d, fn)
        txt = open(p, encoding='utf-8', errors='ignore').read() if fn.endswith('.xml') else ''
        if base == 'values':
            if fn in ('public.xml', 'ids.xml'):
                continue
            for m in re.finditer(r'<(string|color|dimen|bool|style|drawable|integer|string-array|array)\s+name="([^"]+)"', txt):
                t = m.group(1)
                t = {'string-array': 'array'}.get(t, t)
                defined.add((t, m.group(2)))
            for m in re.finditer(r'<item\s+type="(\w+)"\s+name="([^"]+)"', txt):
                defined.add((m.group(1), m.group(2)))
            for m in re.finditer(r'<attr\s+name="([^":]+)"', txt):
                defined.add(('attr', m.group(1)))
        else:
            defined.add((base, fn.split('.')[0]))
        for m in re.finditer(r'@\+id/(\w+)', txt):
            idset.add(m.group(1))
for i in idset:
    defined.add(('id', i))
missing = sorted(k for k in defined if k not in ids)
if missing:
    sys.exit('not in R.java: %s' % missing)
hdr = '<?xml version="1.0" encoding="utf-8"?>\n'
with open(os.path.join(res, 'values/public.xml'), 'w') as o:
    o.write(hdr + '<!-- Pins each resource to the id the checked-in R.java files give it (aapt\'s R.java is never used). -->\n<resources>\n')
    for k in sorted(defined, key=lambda k: ids[k]):
        o.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (k[0], k[1], ids[k]))
    o.write('</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w') as o:
    o.write(hdr + '<!-- aapt only pins an id that values declares. -->\n<resources>\n')
    for k in sorted(i for i in defined if i[0] == 'id'):
        o.write('    <item type="id" name="%s" />\n' % k[1])
    o.write('</resources>\n')
print('pinned %d resources, %d ids' % (len(defined), len(idset)))
