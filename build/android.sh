#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the classes of the AAR libraries onto the class paths,
# builds the bundled database OurDb.sqlite from its SQL text, and makes R and the resource package
# (target/resources.ap_) with Debian's aapt from the app's and the libraries' resources.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r $t/generated-assets
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/generated-assets
res=() packages=() seen=" "
for aar in $t/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    [ -f $t/aars/main/$name.aar ] && out=$t/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip says 11 for a jar that holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d $out || [ $? = 11 ]
    done
    [ $out = $t/classes ] || continue
    # Each distinct resource tree once: some AndroidX trees repeat the support library's.
    if [ -d "$dir/res" ]; then
        sum=$(cd "$dir/res" && find . -type f | sort | xargs md5sum | md5sum | cut -c1-32)
        case "$seen" in *" $sum "*) ;; *) seen+="$sum "; res+=(-S "$dir/res") ;; esac
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
sqlite3 $t/generated-assets/OurDb.sqlite < src/main/sql/OurDb.sql
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -A $t/generated-assets \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $t/resources.ap_
