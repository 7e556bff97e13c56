#!/usr/bin/env python3
"""Writes a values file that pins every resource type to a fixed type id (build step of prepare.sh).

aapt 1 wants "attr" as the first type or that slot left empty; the first commit's own R classes fix attr at 0x7f03
and other types at the ids below (res/values/public_*.xml pin their resources), so every type present is pinned:
a type with no pin of its own gets one of its resources pinned at entry 0 of the type id listed here.
Usage: pin_types.py OUT_FILE RES_DIR [RES_DIR ...] (the project's own res first)."""
import os, re, sys
import xml.etree.ElementTree as ET

FIXED = {'attr': 0x03, 'bool': 0x04, 'color': 0x05, 'dimen': 0x06, 'drawable': 0x07, 'id': 0x08, 'layout': 0x0b,
         'mipmap': 0x0e, 'string': 0x11, 'style': 0x12, 'xml': 0x14}
MORE = ['anim', 'animator', 'array', 'integer', 'interpolator', 'menu', 'plurals', 'raw', 'font', 'fraction',
        'transition', 'navigation']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
              'fraction': 'fraction', 'plurals': 'plurals', 'style': 'style', 'attr': 'attr', 'id': 'id',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array'}

out, dirs = sys.argv[1], sys.argv[2:]
found, pinned = {}, set()


def add(rtype, name, plain):
    if rtype not in found or (plain and not found[rtype][1]):
        found[rtype] = (name, plain)


for i, res in enumerate(dirs):
    for sub in sorted(os.listdir(res)):
        rtype, plain = sub.split('-')[0], '-' not in sub
        for f in sorted(os.listdir(os.path.join(res, sub))):
            path = os.path.join(res, sub, f)
            if rtype != 'values':
                add(rtype, re.sub(r'(\.9)?\.[^.]+$', '', f), plain)
                if f.endswith('.xml'):
                    for m in re.finditer(r'"@\+id/([A-Za-z0-9_.]+)"', open(path, encoding='utf-8').read()):
                        add('id', m.group(1), True)
                continue
            try:
                root = ET.parse(path).getroot()
            except ET.ParseError:
                continue
            for e in root:
                name = e.get('name')
                if e.tag == 'public':
                    if i == 0:
                        pinned.add(e.get('type'))
                elif e.tag == 'declare-styleable':
                    for a in e.findall('attr'):
                        if not a.get('name', '').startswith('android:'):
                            add('attr', a.get('name'), plain)
                elif name and e.tag == 'item' and e.get('type'):
                    add(e.get('type'), name, plain)
                elif name and e.tag in VALUE_TAGS and not name.startswith('android:'):
                    add(VALUE_TAGS[e.tag], name, plain)

ids = dict(FIXED)
nxt = 0x15
for t in MORE + sorted(set(found) - set(FIXED) - set(MORE)):
    ids[t] = nxt
    nxt += 1
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, 'w', encoding='utf-8') as w:
    w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, (name, _) in sorted(found.items()):
        if t not in pinned:
            w.write(f'    <public type="{t}" name="{name}" id="0x7f{ids[t]:02x}0000"/>\n')
    w.write('</resources>\n')
