#!/usr/bin/env python3
# Staged compile: python3 build-tools/stage.py [--reset] [DIR]
# Finds the staged-compile list: compiles, moves every file with errors onto the pom's exclude list, repeats.
import re, subprocess, sys, os, shutil
args = [a for a in sys.argv[1:] if not a.startswith('--')]
root = args[0] if args else '.'
pom = os.path.join(root, 'pom.xml')
MARK_START = '<!-- STAGED-EXCLUDES -->'
def read_list():
    s = open(pom).read()
    return re.findall(r'<exclude>([^<]+)</exclude>\s*<!-- staged -->', s)
def write_list(files):
    s = open(pom).read()
    s = re.sub(r'\n\s*<exclude>[^<]+</exclude>\s*<!-- staged -->', '', s)
    ind = '                    '
    block = ''.join(f'\n{ind}<exclude>{f}</exclude> <!-- staged -->' for f in sorted(files))
    s = s.replace(MARK_START, MARK_START + block)
    open(pom, 'w').write(s)
excl = set() if '--reset' in sys.argv else set(read_list())
if '--reset' in sys.argv:
    write_list(excl)
for rnd in range(40):
    # Classes of files excluded in an earlier round must not stay behind (Kotlin writes its output even when javac then fails); the build extracts the AAR classes again.
    shutil.rmtree(os.path.join(root, 'target', 'classes'), ignore_errors=True)
    r = subprocess.run(['mvn', '-B', '-q', '-Pstub-server', 'compile'], cwd=root, capture_output=True, text=True)
    out = r.stdout + r.stderr
    bad = set(re.findall(r'target/compile-src/([^\s:\[]+\.(?:java|kt))', out))
    print(f'round {rnd}: rc={r.returncode} bad={len(bad)} excluded={len(excl)}', flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print(out[-5000:]); break
    excl |= bad
    write_list(excl)
print('final excluded', len(excl))
