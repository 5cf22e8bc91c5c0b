#!/usr/bin/env python3
"""Lists the resources a module's Kotlin/Java code names (R.<type>.<name>), by type.

    python3 build-tools/r_refs.py hitradioffh            # list, by type
    python3 build-tools/r_refs.py hitradioffh --check    # also: which are missing from the generated R

--check reads target/generated-sources/r (written by android.groovy in generate-sources) and reports
every named field that no generated R class of the named package has. android.R references are skipped.
"""
import os
import re
import sys
from collections import defaultdict

REF = re.compile(r'(?<![\w.])((?:[a-z][\w]*\.)+)?R\.([a-z]+)\.([A-Za-z_][A-Za-z0-9_]*)')


def scan(module):
    src = os.path.join(module, 'src/main/java')
    refs = defaultdict(lambda: defaultdict(set))   # package ('' = the imported R) -> type -> names
    where = defaultdict(list)
    for root, _, files in os.walk(src):
        for f in files:
            if not f.endswith(('.kt', '.java')):
                continue
            path = os.path.join(root, f)
            with open(path, encoding='utf-8') as fh:
                for no, line in enumerate(fh, 1):
                    for m in REF.finditer(line):
                        pkg = (m.group(1) or '').rstrip('.')
                        if pkg == 'android':
                            continue
                        refs[pkg][m.group(2)].add(m.group(3))
                        where[(pkg, m.group(2), m.group(3))].append('%s:%d' % (os.path.relpath(path, src), no))
    return refs, where


def generated(module, pkg):
    r = os.path.join(module, 'target/generated-sources/r', pkg.replace('.', '/'), 'R.java')
    if not os.path.exists(r):
        return None
    fields = defaultdict(set)
    cls = None
    with open(r, encoding='utf-8') as fh:
        for line in fh:
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                cls = m.group(1)
                continue
            m = re.match(r'\s*public static (?:final )?int(?:\[\])? (\w+)\s*=', line)
            if m and cls:
                fields[cls].add(m.group(1))
    return fields


def manifest_package(module):
    with open(os.path.join(module, 'src/main/AndroidManifest.xml'), encoding='utf-8') as fh:
        return re.search(r'package="([^"]+)"', fh.read()).group(1)


def main():
    module = sys.argv[1] if len(sys.argv) > 1 else '.'
    check = '--check' in sys.argv
    refs, where = scan(module)
    app_pkg = manifest_package(module)
    missing = 0
    for pkg in sorted(refs):
        name = pkg or app_pkg + ' (imported R)'
        print('== %s' % name)
        gen = generated(module, pkg or app_pkg) if check else None
        if check and gen is None:
            print('   (no generated R for this package: run generate-sources)')
        for typ in sorted(refs[pkg]):
            names = sorted(refs[pkg][typ])
            print('%-10s %3d: %s' % (typ, len(names), ' '.join(names)))
            if gen is not None:
                for n in names:
                    if n not in gen.get(typ, ()):
                        missing += 1
                        print('   MISSING R.%s.%s  (%s)' % (typ, n, ', '.join(where[(pkg, typ, n)][:3])))
    if check:
        print('missing: %d' % missing)
        sys.exit(1 if missing else 0)


if __name__ == '__main__':
    main()
