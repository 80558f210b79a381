#!/usr/bin/env bash
# Build step run by Maven before compiling: unpacks each AAR that copy-dependencies put in
# TARGET/aars, puts its classes on the class path (target/classes; androidx.test's into
# target/test-classes), rewrites the parts of its resources that Debian's aapt 10 rejects, and makes
# R for the app and every library package, with the resource APK that Robolectric reads, in one
# aapt call.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
work="$target/aar-x"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
pkgs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    case $name in monitor-*|espresso-*) out="$target/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    [ -d "$dir/res" ] || continue
    # aapt 10 wants <item type="id"> in values, no format on an android: attribute inside a
    # declare-styleable, each attribute once per styleable, and @+id/ for forward references.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id(\s[^>]*?)\/>/<item type="id"$1\/>/g;
        s/<id(\s[^>]*?)>\s*<\/id>/<item type="id"$1\/>/g;
        s{(<attr\b[^>]*>)}{ my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge;
        s{(<declare-styleable\b.*?</declare-styleable>)}{
            my $b = $1; my %seen;
            $b =~ s/(\s*<attr\s+name="([^"]+)"[^>]*?(\/?)>)/($3 eq "\/" && $seen{$2}++) ? "" : do { $seen{$2}++; $1 }/ge;
            $b }gse;
    ' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
